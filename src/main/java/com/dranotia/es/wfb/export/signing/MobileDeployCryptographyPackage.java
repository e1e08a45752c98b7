/*
 * Pairs encrypted script bytes with encrypted key bytes; the constructor keeps the given arrays
 * and both getters return those arrays.
 */
package com.dranotia.es.wfb.export.signing;

public class MobileDeployCryptographyPackage
{
	private final byte[] _scriptFileBytes;
	private final byte[] _keyBytes;
	
	
	public MobileDeployCryptographyPackage(byte[] scriptFileBytes, byte[] keyBytes)
	{
		_scriptFileBytes = scriptFileBytes;
		_keyBytes = keyBytes;
	}

	
	
	public byte[] getScriptFileBytes()
	{
		return _scriptFileBytes;
	}


	public byte[] getKeyBytes()
	{
		return _keyBytes;
	}

}
