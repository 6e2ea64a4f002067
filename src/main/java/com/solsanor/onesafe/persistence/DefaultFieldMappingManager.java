/*
 * Keeps a per-site cache that links web form field names to app field names, so login forms can be
 * filled in. The cache is a dictionary keyed by root domain, and each value is a dictionary
 * holding every pair in both directions. It is loaded from a plist file in the app cache folder
 * and merged with records fetched in the background from a Parse class. It is written back to disk
 * after any change. New mappings are queued for upload to Parse and added to the cache at once.
 * Lookups reduce URLs to their root domain first.
 */
package com.solsanor.onesafe.persistence;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.utils.OSLog;
import com.solsanor.onesafe.utils.StringUtils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * DefaultFieldMappingManager
 *
 *
 */
public class DefaultFieldMappingManager
        implements FieldMappingManager {

    private final static String LOG_TAG = "DefaultFieldMappingManager";

    private static final String PARSE_CLASS_WEBFIELD_MAPPING = "WebFieldMapping";

    private static final String PARSE_WEBFIELDMAPPING_COLUMN_FIELD_NAME = "FIELD_NAME";
    private static final String PARSE_WEBFIELDMAPPING_COLUMN_WEBFORM_FIELD_NAME = "WEBFORM_FIELD_NAME";
    private static final String PARSE_WEBFIELDMAPPING_COLUMN_ROOT_DOMAIN = "ROOT_DOMAIN";

    /**
     * The outer keys are domains. Each inner dictionary maps a field name to its counterpart and
     * back, so a lookup works whichever side the caller holds.
     */
    private NSDictionary mappingCache;

    /**
     * The time of the last load, used by refresh to throttle reloads.
     */
    private Date loadedAt;
    /**
     * Groups case-insensitive regex patterns under the app field value they suggest, either
     * Username or Password.
     */
    private Map<String, List<Pattern>> defaultMappings = new HashMap<String, List<Pattern>>();

    /**
     * The holder class builds the instance on the first getInstance call, and class initialization
     * guarantees it is built only once.
     */
    private static class SingletonHolder {
        private static final DefaultFieldMappingManager INSTANCE = new DefaultFieldMappingManager();
    }

    public static final FieldMappingManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The order matters: the disk load runs first, then the Parse fetch starts. The fetch finishes
     * later in a callback, so just after construction the cache holds only what was on disk.
     */
    private DefaultFieldMappingManager() {

        // The patterns match anywhere in a name and ignore case. For example, "Email" matches
        // .*mail.*, and "userPassword" matches both a username and a password pattern.
        addDefaultMapping(".*user.*", FIELD_VALUE_USERNAME);
        addDefaultMapping(".*mail.*", FIELD_VALUE_USERNAME);
        addDefaultMapping(".*login.*", FIELD_VALUE_USERNAME);
        addDefaultMapping(".*name.*", FIELD_VALUE_USERNAME);
        addDefaultMapping(".*pass.*", FIELD_VALUE_PASSWORD);
        addDefaultMapping(".*pw.*", FIELD_VALUE_PASSWORD);

        // populate the cache from the disk (plist file)
        initCacheFromDisk();

        // retrieve mappings from parse
        updateCacheFromParse();

        loadedAt = new Date();
    }

    /**
     * Getter for rootDomain
     *
     * @param fullUrl
     * @return the rootDomain
     */
    public static String getRootDomain(String fullUrl) {
        try {
            if (fullUrl == null)
                return null;

            if (!fullUrl.startsWith("http"))
                fullUrl = "http://" + fullUrl;

            URL url = new URL(fullUrl);
            String host = url.getHost();
            String[] parts = host.split("\\.");
            String retVal = null;
            // Hosts with three or more labels keep only the last two. For example,
            // "login.example.com" gives "example.com", and "a.b.co.uk" gives "co.uk". A two-label
            // host such as "example.com" is returned as it is.
            if (parts.length >= 3) {
                final String domainName = parts[parts.length - 2];
                final String TLD = parts[parts.length - 1];

                retVal = String.format("%s.%s", domainName, TLD);
            } else {
                retVal = host;
            }

            return retVal;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A URL that cannot be parsed, like a null input, yields null.
        return null;
    }

    public void refresh() {
        // Don't refresh the cache more than once every 90 seconds.
        long now = new Date().getTime();
        // Elapsed time is measured in whole seconds, so a reload happens only after more than 90
        // seconds. For example, 90.9 seconds gives 90 and skips the reload, while 91 seconds
        // reloads. Reloading replaces the in-memory cache with the disk copy before the new Parse
        // fetch merges into it.
        if (((now - loadedAt.getTime()) / 1000) > 90) {
            // populate the cache from the disk (plist file)
            initCacheFromDisk();

            // retrieve mappings from parse
            updateCacheFromParse();

            loadedAt = new Date();
        }
    }

    private void initCacheFromDisk() {
        try {
            File cachePlistFile = getCachePlistFile();
            if (cachePlistFile.exists()) {
                // A plist whose root is not a dictionary fails this cast, and the generic catch
                // below handles it.
                mappingCache = (NSDictionary) PropertyListParser.parse(cachePlistFile);
            } else {
                mappingCache = new NSDictionary();
            }
        } catch (Exception ex) {
            OSLog.e(LOG_TAG,
                    "Exception occurred while loading the FieldMapping Cache!", ex);
            // On a load failure, an existing cache is kept; an empty dictionary is created only
            // when there was none.
            if (mappingCache == null) {
                mappingCache = new NSDictionary();
            }
        }
    }

    /**
     * @see com.solsanor.onesafe.persistence.FieldMappingManager#contains(java.lang.String, java.lang.String)
     */
    @Override
    public boolean contains(String domain, String fieldName) {
        return getMapping(domain, fieldName) != null;
    }

    /**
     * @see com.solsanor.onesafe.persistence.FieldMappingManager#getMapping(java.lang.String, java.lang.String)
     */
    @Override
    public String getMapping(String domain, String fieldName) {
        domain = getRootDomain(domain);

        NSDictionary mappings = (NSDictionary) mappingCache.objectForKey(domain);
        if (mappings != null) {
            NSObject mapping = mappings.objectForKey(fieldName);
            if (mapping != null) {
                return mapping.toString();
            }
        }

        return null;
    }

    private void updateCacheFromParse() {
        ParseQuery query = ParseQuery.getQuery(PARSE_CLASS_WEBFIELD_MAPPING);

        // Always goes to the network rather than Parse's local query cache, and fetches up to 5000
        // records in one query.
        query.setCachePolicy(ParseQuery.CachePolicy.IGNORE_CACHE);

        query.setLimit(5000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseItems, ParseException exception) {
                boolean persistNeeded = false;
                int recordCount = 0;
                if (parseItems != null) {
                    for (ParseObject parseItem : parseItems) {
                        // The record count is logged even when the query reported an error.
                        recordCount++;

                        // The error is checked for each record, so a failed query that still
                        // returns records logs one error per record and changes nothing. A null
                        // record list skips all work, including the log.
                        if (exception == null) {
                            String domain = parseItem
                                    .getString(PARSE_WEBFIELDMAPPING_COLUMN_ROOT_DOMAIN);

                            String webFormFieldName = parseItem
                                    .getString(PARSE_WEBFIELDMAPPING_COLUMN_WEBFORM_FIELD_NAME);
                            String fieldName = parseItem
                                    .getString(PARSE_WEBFIELDMAPPING_COLUMN_FIELD_NAME);

                            // first, remove any existing mapping.
                            removeExistingMapping(domain, fieldName);

                            // Add the entry to the cache
                            addMappingToCache(domain, fieldName, webFormFieldName);

                            // Mappings are stored in both directions.
                            addMappingToCache(domain, webFormFieldName, fieldName);

                            // The file is rewritten only if at least one record was merged.
                            persistNeeded = true;
                        } else {
                            OSLog.e(LOG_TAG, PARSE_CLASS_WEBFIELD_MAPPING, exception);
                        }
                    }

                    OSLog.d(LOG_TAG,
                            "=============> Parse records downloaded: [" + recordCount
                                    + "]<===============");

                    // now, if we have data, persist to disk.
                    if (persistNeeded) {
                        persistCache();
                    }

                }
            }
        });
    }

    private void removeExistingMapping(String domain, String fieldName) {
        // A domain that has no entry yet needs no cleanup.
        NSDictionary existingMappings = (NSDictionary) mappingCache.objectForKey(domain);
        if (existingMappings == null) {
            return;
        }

        // The key array is taken before the loop, so removing entries while iterating does not
        // disturb it. Only entries whose value is fieldName are removed, which drops stale form
        // names that pointed at this field. The reverse entry keyed by fieldName is overwritten
        // afterwards by addMappingToCache.
        String[] mappings = existingMappings.allKeys();
        for (String key : mappings) {
            NSObject obj = existingMappings.objectForKey(key);
            if (obj != null) {
                String value = obj.toString();
                if (value.equals(fieldName)) {
                    // remove the mapping
                    existingMappings.remove(key);
                }
            }
        }
    }

    /**
     * @see com.solsanor.onesafe.persistence.FieldMappingManager#addFieldMapping(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public void addFieldMapping(String domain, String webformFieldName, String fieldName) {
        // The domain is stored as given, not reduced by getRootDomain, so callers must pass the
        // root domain for getMapping to find the entry later.
        if (domain == null || fieldName == null)
            return;

        // don't add it if it already exists in the cache
        NSDictionary mappings = (NSDictionary) mappingCache.objectForKey(domain);
        NSObject item = null;
        if (mappings != null) {
            item = mappings.objectForKey(fieldName);
        }

        // A field that already has a mapping for this domain is left alone. Nothing is uploaded or
        // rewritten, even if webformFieldName differs.
        if (item == null) {
            if (StringUtils.hasText(domain) && StringUtils.hasText(webformFieldName)
                    && StringUtils.hasText(fieldName)) {
                ParseObject parseObject = ParseObject.create(PARSE_CLASS_WEBFIELD_MAPPING);
                parseObject.put(PARSE_WEBFIELDMAPPING_COLUMN_WEBFORM_FIELD_NAME, webformFieldName);
                parseObject.put(PARSE_WEBFIELDMAPPING_COLUMN_FIELD_NAME, fieldName);
                parseObject.put(PARSE_WEBFIELDMAPPING_COLUMN_ROOT_DOMAIN, domain);

                // saveEventually queues the upload, so the mapping reaches Parse once a connection
                // is available. The local cache is updated right away regardless.
                parseObject.saveEventually();

                // Add the entry to the cache
                addMappingToCache(domain, fieldName, webformFieldName);

                // Mappings are stored in both directions.
                addMappingToCache(domain, webformFieldName, fieldName);

                // now, persist to disk.
                persistCache();
            }
        }
    }

    private void addMappingToCache(String domain, String webformFieldName, String fieldName) {
        // The second argument becomes the key and the third the value, whatever their parameter
        // names. Callers swap them to store the reverse direction.
        if (domain == null || webformFieldName == null || fieldName == null)
            return;

        NSDictionary mappings = (NSDictionary) mappingCache.objectForKey(domain);
        if (mappings == null) {
            mappings = new NSDictionary();
            mappingCache.put(domain, mappings);
        }

        mappings.put(webformFieldName, fieldName);
    }

    private void persistCache() {
        try {
            // Overwrites the whole plist in XML form. On an IOException only a log entry is
            // written, and the in-memory cache stays as it is.
            PropertyListParser.saveAsXML(mappingCache, getCachePlistFile());
            OSLog.w(LOG_TAG, "Successfully persisted the Field Mappings to disk");
        } catch (IOException e) {
            OSLog.e(LOG_TAG, "IOException occurred while persisting the cache to disk.", e);
        }
    }

    /**
     * Android may clear the app cache folder, in which case the next disk load starts from an
     * empty dictionary and relies on Parse to refill it.
     */
    private final File getCachePlistFile() {
        // the cache file lives in the application's cache folder
        return new File(OneSafe.getAppContext().getCacheDir(), "field-mapping-cache.plist");
    }

    /**
     * Patterns are appended under their field value in insertion order. A pattern that fails to
     * compile is logged and skipped, so construction continues.
     */
    private void addDefaultMapping(String patternStr, String fieldValue) {
        try {
            Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
            List<Pattern> patternsForType = defaultMappings.get(fieldValue);
            if (patternsForType == null) {
                patternsForType = new LinkedList<Pattern>();
                defaultMappings.put(fieldValue, patternsForType);
            }
            patternsForType.add(pattern);
        } catch (PatternSyntaxException e) {
            OSLog.e(LOG_TAG, "Unable to compile supplied pattern: [" + patternStr + "]", e);
        }
    }

}
