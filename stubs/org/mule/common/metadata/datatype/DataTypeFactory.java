/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.common.metadata.datatype;

import java.util.List;

public class DataTypeFactory {

    private static final DataTypeFactory INSTANCE = new DataTypeFactory();

    public static DataTypeFactory getInstance() {
        return INSTANCE;
    }

    public DataType getDataType(Class clazz) {
        return List.class.isAssignableFrom(clazz) ? DataType.LIST : DataType.POJO;
    }
}
