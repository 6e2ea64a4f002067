package com.solsanor.onesafe.persistence;

/**
 * FieldMappingManager
 *
 *
 */
public interface FieldMappingManager {

    public static final String FIELD_VALUE_USERNAME = "Username";
    public static final String FIELD_VALUE_PASSWORD = "Password";

    /**
     * Check to see if a field mapping exists in the cache
     *
     * @param domain
     * @param fieldName
     */
    public boolean contains(String domain, String fieldName);

    /**
     * Retrieve the mapping from the cache
     *
     * @param domain
     * @param fieldName
     * @return
     */
    public String getMapping(String domain, String fieldName);

    /**
     * Add a new field mapping
     *
     * @param domain
     * @param webFormFieldName
     * @param fieldName
     */
    public void addFieldMapping(String domain, String webFormFieldName,
                                String fieldName);

    /**
     * Give the FieldMappingManager a hint that it may be a good time to refresh its cache. Don't
     * call me if you feel the FieldMappingManager will already know better than you - just let him handle
     * it.
     */
    public void refresh();

}
