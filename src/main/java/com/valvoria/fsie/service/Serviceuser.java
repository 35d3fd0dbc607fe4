/*
 * Callback that Servicioapp reports to, passing its service id and, for errors, a status code.
 */
package com.valvoria.fsie.service;

public interface Serviceuser {
    void result(String result, int id);
    void error(String result, int id,Integer iderr);
}
