/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.common.metadata;

import org.mule.common.metadata.datatype.DataType;

public class DefaultPojoMetaDataModel extends DefaultSimpleMetaDataModel {

    /**
     * The class is dropped here. Mule's model keeps it.
     */
    public DefaultPojoMetaDataModel(Class clazz) {
        super(DataType.POJO);
    }
}
