package musa.company;

/**
 * One store transaction (or ledger entry) as StoreTransactionAdapter shows it: the amount is the
 * quantity, the name is the product.
 */
public class Transaction {
    String date, type, description, quantity, product;

    public Transaction(String date, String type, String description, String quantity, String product) {
        this.date = date;
        this.type = type;
        this.description = description;
        this.quantity = quantity;
        this.product = product;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return quantity;
    }

    public String getName() {
        return product;
    }
}
