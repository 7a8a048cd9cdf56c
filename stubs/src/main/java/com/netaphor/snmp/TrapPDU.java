package com.netaphor.snmp;

/**
 * Stand-in for the com.netaphor.snmp TrapPDU: an SNMPv1 Trap-PDU.
 */
public class TrapPDU extends PDU
{
	private Integer32 genericTrapType = new Integer32(6);
	private Integer32 specificTrapType = new Integer32(0);
	private OID enterprise = new OID();
	private GenericAddress agentAddress;

	/** An empty trap. */
	public TrapPDU()
	{
	}

	/** The generic trap type (6 = enterprise specific). */
	public void setGenericTrapType(Integer32 type)
	{
		genericTrapType = type;
	}

	/** The generic trap type. */
	public Integer32 getGenericTrapType()
	{
		return genericTrapType;
	}

	/** The specific trap type. */
	public void setSpecificTrapType(Integer32 type)
	{
		specificTrapType = type;
	}

	/** The specific trap type. */
	public Integer32 getSpecificTrapType()
	{
		return specificTrapType;
	}

	/** The enterprise OID. */
	public void setEnterprise(OID enterprise)
	{
		this.enterprise = enterprise;
	}

	/** The enterprise OID. */
	public OID getEnterprise()
	{
		return enterprise;
	}

	/** The agent address. */
	public void setAgentAddress(GenericAddress address)
	{
		agentAddress = address;
	}

	/** The agent address. */
	public GenericAddress getAgentAddress()
	{
		return agentAddress;
	}

	/** The trap as text. */
	public String toString()
	{
		return "Trap[" + enterprise + " " + genericTrapType + "/" + specificTrapType + " from "
			+ (agentAddress == null ? null : agentAddress.getHost()) + "]";
	}
}
