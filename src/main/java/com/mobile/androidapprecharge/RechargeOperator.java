/*
 * Mutable holder for one recharge operator: title, image URL, opcode, code, price, description,
 * name and type. All are strings that start null. Fields and getters are interleaved in the
 * source, but each getter just returns its own field. OperatorGridAdapter reads the title and
 * image to draw a grid cell.
 */
package com.mobile.androidapprecharge;

public class RechargeOperator {
    private String title;
    private String image;
    /**
     * opcode and code are separate fields with separate setters, so setting one leaves the other
     * unchanged.
     */
    private String opcode;
    private String code;

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    private String price;
    private String description;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getOpcode() {
        return opcode;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    private String name;

    public String getTitle() {
        return title;
    }

    private String type;

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String Image) {
        this.image = Image;
    }

    public void setName(String Name) {
        this.name = Name;
    }

    public void setExtra(String Extra) {}

    public void setOpcode(String Opcode) {
        this.opcode = Opcode;
    }

    public void setCode(String Code) {
        this.code = Code;
    }

    public void setReserved(String Reserved) {}

    public void setType(String Type) {
        this.type = Type;
    }

    public void setTitle(String Title) {
        this.title = Title;
    }
}
