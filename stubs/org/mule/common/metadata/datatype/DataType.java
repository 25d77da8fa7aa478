/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.common.metadata.datatype;

public enum DataType {
    POJO, LIST
}
