/*
 * Same data as MerchantProfit under a separate type; it adds nothing.
 */
package com.albeza.albeza_shop.model;

public class ProfitInfo extends MerchantProfit {
}
