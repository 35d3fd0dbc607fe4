/*
 * Checks the app's pure helpers without Android. It covers DNI validation, building a Spanish IBAN
 * from its account parts, and converting between the API's offset date-times, dd/MM/yyyy display
 * dates and the yyyy-MM-dd form sent back. It also covers Usuario.uneDatos, which merges two
 * profiles field by field. Each test builds its own values, so the tests share no state.
 */
package com.valvoria.fsie.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.time.OffsetDateTime;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The pure rules under registration, joining and the date fields. */
public class RulesTest {

    @Test
    public void dniNeedsEightDigitsAndTheirLetter() {
        // 12345678 mod 23 is 14, and position 14 of the standard DNI letter sequence is Z.
        assertTrue(new ValidadorDni("12345678Z").validar());
        assertTrue(new ValidadorDni("12345678z").validar());
        assertFalse(new ValidadorDni("12345678A").validar()); // wrong letter
        assertFalse(new ValidadorDni("1234567Z").validar());  // 7 digits
        assertFalse(new ValidadorDni("123456789Z").validar()); // 9 digits
        assertFalse(new ValidadorDni("1234567AZ").validar());  // a letter among the digits
    }

    @Test
    public void ibanHasTheControlDigitsOfTheAccount() {
        // Arguments are country, bank, branch, account control and account number; the result is
        // the country, two check digits, then the parts joined in that order.
        assertEquals("ES9121000418450200051332", calculaIBAN.getIban("ES", "2100", "0418", "45", "0200051332"));
        // a control under 10 keeps its leading zero
        assertEquals("ES0700120345030000067890", calculaIBAN.getIban("ES", "0012", "0345", "03", "0000067890"));
    }

    @Test
    public void apiDatesConvertBothWays() throws Exception {
        assertEquals("17/05/2019", Utils.fechaCambiada("2019-05-17T10:00:00+02:00"));
        assertThrows(ParseException.class, () -> Utils.fechaCambiada("mañana"));
        // The expected value is the absolute instant from java.time, so the +02:00 offset must be
        // honoured whatever the test machine's zone.
        assertEquals(OffsetDateTime.parse("2019-05-17T10:00:00+02:00").toInstant().toEpochMilli(),
                Utils.getTimeInMillis("2019-05-17T10:00:00+02:00"));
        assertThrows(ParseException.class, () -> Utils.getTimeInMillis("2019-05-17"));

        // GregorianCalendar months start at 0, so 4 is May.
        String sent = Utils.deDateAFechaformateada(new GregorianCalendar(1980, 4, 7).getTime());
        assertEquals("1980-05-07", sent);
        Usuario read = new Usuario();
        read.birthday = sent;
        // The yyyy-MM-dd value read back comes out as dd/MM/yyyy after merging into an empty
        // Usuario.
        assertEquals("07/05/1980", Usuario.uneDatos(new Usuario(), read).birthday);
    }

    @Test
    public void mergingKeepsTheDataThatAnEmptyOrNullValueWouldHide() throws Exception {
        Usuario first = new Usuario();
        first.phone = "976000002";
        first.birthday = "17/05/1980";
        Usuario second = Usuario.parseString("{\"hydra:member\":[{\"@type\":\"UserProfile\",\"id\":1,\"nif\":\"12345678Z\","
                + "\"name\":\"Juan\",\"surname\":\"García\",\"address\":\"\",\"zip\":\"\",\"phone\":\"\",\"mobile\":\"600111222\","
                + "\"codigoaf\":\"\",\"birthday\":null,\"location\":\"\",\"status\":0,\"affiliated\":\"\"}]}").get(0);
        second.phone = new String(""); // on Android the parser hands back its own "", not the literal
        // First has phone and birthday. Second has an empty phone and a null birthday, so the
        // merge keeps first's values there and takes second's mobile.
        Usuario merged = Usuario.uneDatos(first, second);
        assertEquals("976000002", merged.phone);
        assertEquals("17/05/1980", merged.birthday);
        assertEquals("600111222", merged.mobile);

        Usuario formatted = new Usuario();
        formatted.birthday = "05/03/1990";
        // A birthday already in dd/MM/yyyy passes through unchanged instead of being converted
        // again.
        assertEquals("05/03/1990", Usuario.uneDatos(merged, formatted).birthday);
    }
}
