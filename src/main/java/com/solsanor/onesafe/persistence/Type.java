package com.solsanor.onesafe.persistence;

/**
 * Entity mapped to table ZTYPE of the template catalogue: a kind of item (e.g. "WEB_LOGIN",
 * "CREDIT_CARD", "GENERIC_PICTURE") within a {@link TypeSection}. Items point at it through
 * ZTYPE_REL; the catalogue's default item of a type ({@code isDefault = "Y"}) owns its fields.
 */
public class Type {

    private Long id;
    private String name;
    private Long typeSectionId;

    public Type() {
    }

    public Type(Long id, String name, Long typeSectionId) {
        this.id = id;
        this.name = name;
        this.typeSectionId = typeSectionId;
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

    public Long getTypeSectionId() {
        return typeSectionId;
    }
}
