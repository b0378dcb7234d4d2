/*
 * Lombok @Data bean for one offer's discount, converted prices, nowbux figures, cashback and
 * excluded pay types; most values are strings, and the two nowbux amounts are Double. Its two
 * hand-written getters replace the generated ones so callers get empty values instead of null.
 */
package gg.ralvolin.billing.service.bean;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.Data;

/**
 * 优惠信息、包含优惠中商品折扣前后的信息
 * 该类的对象包含了优惠的其它信息比如：
 * discountPercentage-折扣百分数
 * maxDiscountCapUsd-折扣上限（美元）
 * isActive-折扣方案是否有效
 * currency-商品币种
 * rate-汇率
 * discountedPrice-折扣后的商品价格
 * discountedPriceUSD-折扣后的商品价格的美元价格
 * 折扣后的nowbux数量
 * 和没有折扣时相差的nowbux差值
 * ……
 */
@Data
public class OfferDetails {
    //折扣百分数
    private String discountPercentage;
    //折扣上限（美元）
    private String maxDiscountCapUsd;
    //折扣方案是否有效
    private String isActive;
    //商品币种
    private String currency;
    //汇率
    private String rate;
    //折扣后的商品价格
    private String discountedPrice;
    //折扣后的商品价格的美元价格
    private String discountedPriceUSD;
    //折扣后的NowBux
    private Double discountedNowbuxPrice;
    //折扣后和折扣前的nowbux差值
    private Double discountedNowbuxDiff;
    //折扣后和折扣前的本地货币差值
    private String discountedNowbuxDiffLocalPrice;
    //优惠id
    private String offerId;
    //支付方式名称
    private String payTypeName;
    //优惠名称
    private String offerLabel;
    //优惠类型
    private String offerType;
    //返现百分比
    private String cashbackPercentage;
    //不参与优惠的支付方式
    private List<String> excludePayTypes;

    /**
     * When no label is set this returns "", so callers can concatenate or compare without a null
     * check.
     */
    public String getOfferLabel() {
        return Objects.nonNull(offerLabel) ? offerLabel : "";
    }

    /**
     * An unset list comes back as an immutable empty list, so adding to the result then throws; a
     * set list is returned as stored.
     */
    public List<String> getExcludePayTypes() {
        return Objects.nonNull(excludePayTypes) ? excludePayTypes : Collections.emptyList();
    }
}
