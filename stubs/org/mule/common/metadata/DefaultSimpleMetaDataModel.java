/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.common.metadata;

import org.mule.common.metadata.datatype.DataType;

public class DefaultSimpleMetaDataModel implements MetaDataModel {

    private final DataType dataType;

    public DefaultSimpleMetaDataModel(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }
}
