/*
 * Holds a reward's type and amount, both stored as plain strings.
 */
package gg.ralvolin.billing.service;

public class RewardItem {
    public String type;
    public String amount;

    public RewardItem(String type, String amount) {
        this.type = type;
        this.amount = amount;
    }
}
