/*
 * Public-field holder with no constructor, so each field starts null.
 */
package com.valvoria.fsie.classes;

public class UserProfessional {
    public String id;
    public String userid;
    public String nameCenter;
    public String location;
    public Boolean unemployed;
    public String professionalCategory;

}
