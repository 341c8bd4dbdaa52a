/*
 * Maps each master-data kind to an EPCIS vocabulary-type URI and finds a kind from its URI.
 */
package com.ixrarel.commons.pojo.easycase.type;

public enum EMasterDataType {

	EPC_CLASS("urn:epcglobal:epcis:vtype:EPCClass"),
	BusinessStep("urn:epcglobal:epcis:vtype:BusinessStep"),
	BusinessLocation("urn:epcglobal:epcis:vtype:BusinessLocation"),
	Disposition("urn:epcglobal:epcis:vtype:Disposition"),
	ReadPoint("urn:epcglobal:epcis:vtype:ReadPoint");

	String uri;

	EMasterDataType(String uri)	{
		this.uri = uri;
	}

	/**
	 * Package-private, so code outside this package reaches constants by URI only through
	 * getByUri.
	 */
	String getUri() {
		return this.uri;
	}

	/**
	 * Checks values() in declaration order with equals. An unknown or null uri returns null rather
	 * than throwing.
	 */
	public static EMasterDataType getByUri(String uri) {
		for(EMasterDataType mdt : EMasterDataType.values()) {
			if(mdt.getUri().equals(uri)) {
				return mdt;
			}
		}
		return null;
	}
}
