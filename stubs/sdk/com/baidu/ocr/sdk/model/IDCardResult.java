// Stand-in for the Baidu OCR SDK's IDCardResult (a field the photo doesn't carry is empty: not recognised).
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private final String idNumber, name, gender;

    public IDCardResult(String idNumber, String name, String gender) {
        this.idNumber = idNumber;
        this.name = name;
        this.gender = gender;
    }

    public String getIdNumber() { return idNumber; }

    public String getName() { return name; }

    public String getGender() { return gender; }
}
