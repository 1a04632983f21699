// Stand-in for Vault, which no registry here serves: only the members PlayerStats calls.
package net.milkbowl.vault.economy;

/** The outcome of a transaction: the amount moved and the balance after it. */
public class EconomyResponse {
    public final double amount;
    public final double balance;

    public EconomyResponse(double amount, double balance) {
        this.amount = amount;
        this.balance = balance;
    }
}
