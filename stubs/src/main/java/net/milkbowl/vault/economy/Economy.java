// Stand-in for Vault's Economy: one balance per account name. depositPlayer and bankDeposit add
// to it, withdrawPlayer takes from it.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
    private final Map<String, Double> balances = new HashMap<>();

    public double getBalance(String name) {
        Double b = balances.get(name);
        return b == null ? 0 : b;
    }

    public void depositPlayer(String name, double amount) {
        balances.put(name, getBalance(name) + amount);
    }

    /**
     * Credits the player's balance; Vault's bankDeposit credits a bank.
     */
    public void bankDeposit(String name, double amount) {
        depositPlayer(name, amount);
    }

    public void withdrawPlayer(String name, double amount) {
        balances.put(name, getBalance(name) - amount);
    }
}
