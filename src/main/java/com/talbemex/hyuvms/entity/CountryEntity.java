package com.talbemex.hyuvms.entity;

/**
 * A country of the service-area table: its name, its code and the code of the server that serves
 * it (sub code).
 */
public class CountryEntity {
    private final String name;
    private final int code;
    private final int subCode;

    public CountryEntity(String name, int code, int subCode) {
        this.name = name;
        this.code = code;
        this.subCode = subCode;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }
}
