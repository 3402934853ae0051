/*
 * Simple XML mapping for the Auth response body: per-token authentication and encrypted data,
 * optional transaction server data, machine info and extensions. Every top-level element is
 * optional.
 */
package com.garletra.ostp.v011;

import com.garletra.ostp.types.v011.ExtensionsAbstractV011;
import com.garletra.ostp.types.v011.MachineInfoAbstractV011;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name="Auth")
@Order(elements={"UserID","Tokens","Transaction","MachineInfo","Extensions"})
public class AuthRespV011 {

	@Element(required=false)
	public String UserID;

	// Unlike the request, this has no initializer, so it stays null when no Tokens element is
	// read.
	@ElementList(entry="Token",required=false,empty=false)
	public ArrayList<TokenType> Tokens;	
	
	@Element(required=false)
	public TransactionType Transaction;

	@Element(required=false)
	public MachineInfoAbstractV011 MachineInfo;

	@Element(required=false)
	public ExtensionsAbstractV011 Extensions;
	
	@Order(elements={"TokenID","TokenAuthData","EncTokenData","TokenExtensions"})
	public static class TokenType
	{
		@Element
		public String TokenID;
		
		@Element(required=false)
		public TokenAuthDataType TokenAuthData;

		@Element(required=false)
		public EncTokenDataType EncTokenData;
		
		@Element(required=false)
		public ExtensionsAbstractV011 TokenExtensions;		
		
		// AlgSuite, SignScheme and SignData are required once TokenAuthData is present; only the
		// public key wrapper is optional.
		@Order(elements={"UAuthPub","AlgSuite","SignScheme","SignData"})
		public static class TokenAuthDataType
		{	
			@Element(required=false)
			public UAuthPubType UAuthPub;
						
			@Element
			public String AlgSuite;
			
			@Element
			public String SignScheme;
			
			@Element
			public String SignData;

			// Either or both key forms may be absent, so X509 and JWK can each be null.
			@Order(elements={"X509","JWK"})
			public static class UAuthPubType
			{
				@Element(required=false)
				public String X509;
				
				@Element(required=false)
				public String JWK;				
			}
		}
		
		@Order(elements={"Suite","ESK","Data"})
		public static class EncTokenDataType
		{
			@Element
			public String Suite;
			
			@Element
			public String ESK;
			
			@Element
			public String Data;
		}
	}
	
	// Holds only ServerData; the response carries no Text element, unlike the request's
	// TransactionType.
	public static class TransactionType {		
		@Element(required=false)
		public String ServerData;

	}
}
