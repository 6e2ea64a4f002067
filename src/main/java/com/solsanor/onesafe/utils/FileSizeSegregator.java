/*
 * Splits a byte count into a value scaled by a power of 1024 and its matching unit. Both come from
 * digitGroup, which the constructor sets once.
 */
package com.solsanor.onesafe.utils;

public class FileSizeSegregator {

    private long size;

    private int digitGroup;
    
    public enum FileSizeUnit {
        B,
        KB,
        MB,
        GB,
        TB;

        /**
         * Linear search that returns B when no constant has the ordinal, such as a negative group
         * or one above TB.
         */
        public static FileSizeUnit getAtOrdinal(int ordinal) {
            FileSizeUnit result = B;
            for (FileSizeUnit c : FileSizeUnit.values()) {
                if (c.ordinal() == ordinal) {
                    result = c;
                    break;
                }
            }
            return result;
        }
    }

    public FileSizeSegregator(long size) {
        this.size = size;
        // Power of 1024 that fits the size; empty sizes stay in bytes
        digitGroup = size > 0 ? (int) (Math.log10(size) / Math.log10(1024)) : 0;
    }

    public double getFormattedSize() {
        // For example, 1536 bytes gives digitGroup 1, so the result is 1.5 with unit KB.
        return size / Math.pow(1024, digitGroup);
    }

    public FileSizeUnit getUnit() {
        return FileSizeUnit.getAtOrdinal(digitGroup);
    }
    
    public long getSize() {
        return size;
    }
    
}
