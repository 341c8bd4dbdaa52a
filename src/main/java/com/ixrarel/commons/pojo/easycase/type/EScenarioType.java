/*
 * Scenario kinds, such as object, aggregation, transaction and transformation; POLL is deprecated.
 */
package com.ixrarel.commons.pojo.easycase.type;

public enum EScenarioType {
	OBJECT,
	OBJECT_CREATION,
	AGGREGATION,
	TRANSACTION,
	TRANSFORMATION,
	@Deprecated POLL,
	READ_EPC,
	MASTER_DATA,
	WRITE_EPC
}
