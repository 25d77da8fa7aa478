/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.common.metadata;

public interface MetaData {

    MetaDataModel getPayload();
}
