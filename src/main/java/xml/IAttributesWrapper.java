package xml;

public interface IAttributesWrapper
{
	/**
	 * @return the value or null if the attribute is absent
	 */
	public String getValue(String attrName);
}
