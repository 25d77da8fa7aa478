/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.common.metadata;

import org.mule.common.Result;

public interface OperationMetaDataEnabled {

    Result<MetaData> getInputMetaData();

    Result<MetaData> getOutputMetaData(MetaData inputMetadata);
}
