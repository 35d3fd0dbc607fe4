package com.valvoria.fsie.classes;

import java.math.BigInteger;

/**
 * Builds an IBAN (ISO 13616) from a country code and the parts of a domestic account.
 */
public class calculaIBAN {

    // Devuelve el IBAN sin espacios, p. ej. ("ES","2100","0418","45","0200051332") -> "ES9121000418450200051332"
    public static String getIban(String pais, String entidad, String oficina, String dc, String cuenta){
        String bban = entidad + oficina + dc + cuenta;
        // The country and "00" go to the end, and each letter becomes two digits (A=10 ... Z=35).
        String reordenado = (bban + pais + "00").toUpperCase();
        StringBuilder numerico = new StringBuilder();
        for (int i = 0; i < reordenado.length(); i++){
            numerico.append(Character.getNumericValue(reordenado.charAt(i)));
        }
        int control = 98 - new BigInteger(numerico.toString()).mod(BigInteger.valueOf(97)).intValue();
        return pais + (control < 10 ? "0" + control : String.valueOf(control)) + bban;
    }
}
