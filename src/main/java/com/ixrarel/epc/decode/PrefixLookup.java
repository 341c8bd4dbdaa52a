package com.ixrarel.epc.decode;

import com.ixrarel.epc.core.PrefixTable;

/**
 * Utility used to lookup EPC prefixes.
 *
 *
 */
public class PrefixLookup {

    /**
     * Does the lookup.
     *
     * @param prefix Char sequence to find a type for
     * @return value mapped to the longest known prefix of the given sequence, or 0 if none is known
     */
    public static int lookupPrefix(String prefix) {
        try  {
        	int tmpindex = prefix.length();
        	// Tries ever shorter prefixes down to two characters, e.g. "0614141", "061414", ...
        	// "06". Input of 0 or 1 characters returns 0.
        	for (tmpindex = prefix.length(); tmpindex>1; tmpindex--){
        		prefix = prefix.substring(0, tmpindex);
        		if ( PrefixTable.getInstance().getPrefixes().containsKey(prefix) ) { 
        			return PrefixTable.getInstance().getPrefixes().get(prefix) ;
        		}
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
