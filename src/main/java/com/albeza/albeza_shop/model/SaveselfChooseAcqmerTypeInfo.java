/*
 * Adds nothing to JsonHeader; only the inherited fields apply to this response.
 */
package com.albeza.albeza_shop.model;

public class SaveselfChooseAcqmerTypeInfo extends JsonHeader {
}
