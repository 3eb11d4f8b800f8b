/*
 * Adds nothing to JsonHeader, so it exposes only the response header.
 */
package com.albeza.albeza_shop.model;

public class AcqMerSubInfo extends JsonHeader {
}
