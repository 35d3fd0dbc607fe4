/*
 * Holds a bank account as separate parts and converts between those parts and a space-separated
 * string.
 */
package com.valvoria.fsie.classes;

public class UserBanks {
    public String id;
    public String userid;
    public String iban;
    public String entity;
    public String office;
    public String dc;
    public String accountNumber;
    public String accountName;

    public UserBanks(){
        id = "";
        userid = "";
        iban = "";
        entity = "";
        office = "";
        dc = "";
        accountNumber = "";
        accountName ="";
    }

    public String getStrAccountNumber(){
        return entity + " "+office+" "+dc+" "+accountNumber;
    }

    /**
     * Expects at least four whitespace-separated parts; a part replaces its field only at lengths
     * 4, 4, 2 and 10, so "1234 5678 9 1234567890" keeps the old dc. The IBAN is recomputed with
     * country ES either way.
     */
    public void fillAccount(String Bankstring){
        String[] bank = Bankstring.split("\\s+");
        if (bank[0].length() == 4){
            entity = bank[0];
        }
        if (bank[1].length() == 4){
            office = bank[1];
        }
        if (bank[2].length() == 2){
            dc = bank[2];
        }
        if (bank[3].length() == 10){
            accountNumber = bank[3];
        }
        iban = calculaIBAN.getIban("ES",entity,office,dc,accountNumber);
    }
}
