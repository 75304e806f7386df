package com.soltetor.core.common.zip;

import java.util.zip.ZipException;
import org.apache.tools.zip.ZipExtraField;

/**
 * Extension that adds special parsing abilities to the
 * generic {@link ZipExtraField ZipExtraField} interface
 */
public interface CentralDirectoryParsingZipExtraField extends ZipExtraField {

    /**
     * Parses the extra field data taken from the central directory.
     * The data does not contain the header of extra bytes that is
     * common for all extra fields, i.e. the two byte header ID and
     * the two byte size field.
     */
    void parseFromCentralDirectoryData(byte[] buffer, int offset,
                                              int length)
        throws ZipException;

}
