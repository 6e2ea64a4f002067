package com.solsanor.onesafe.persistence;

/**
 * Entity mapped to table ZFIELD_SECTION: a group of the fields ({@link ItemField}) of an item's
 * layout, e.g. "Login" or "Card". Every item field names its section (ZITEM_FIELD.ZSECTION); the
 * sections of an item are found through ZITEM_REL.
 */
public class FieldSection {

    private Long id;
    private String name;
    private Float order;
    private Long itemId;

    public FieldSection() {
    }

    public FieldSection(Long id, String name, Float order, Long itemId) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.itemId = itemId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Float getOrder() {
        return order;
    }

    public Long getItemId() {
        return itemId;
    }
}
