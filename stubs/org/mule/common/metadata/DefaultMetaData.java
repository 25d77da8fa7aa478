/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.common.metadata;

public class DefaultMetaData implements MetaData {

    private final MetaDataModel payload;

    public DefaultMetaData(MetaDataModel payload) {
        this.payload = payload;
    }

    @Override
    public MetaDataModel getPayload() {
        return payload;
    }
}
