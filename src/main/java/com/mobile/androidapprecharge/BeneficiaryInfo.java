package com.mobile.androidapprecharge;

public class BeneficiaryInfo {
    String id;
    String name;
    String code;

    public BeneficiaryInfo(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }
}
