/*
 * Request kinds that ServiceBase checks to choose the HTTP method and body.
 */
package com.valvoria.fsie.service;

public enum RequestType {
    GET, POST, DELETE, PUT, POSTJSON, PUTJSON, POSTFILE
}
