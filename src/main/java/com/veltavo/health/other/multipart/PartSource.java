package com.veltavo.health.other.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * Source of parts.
 *
 */
public interface PartSource {

    /**
     * Gets the length of the part data.
     * @return The length of the part data.
     */
    long getLength();

    /**
     * Gets the name of the file.
     * @return The name of the file.
     */
    String getFileName();

    /**
     * Gets the source of the part data.
     * @return The source of the part data.
     * @exception IOException If an I/O error occurs.
     */
    InputStream createInputStream() throws IOException;

}
