package no.dravivio.im.util;

/**
 * Tells whether classes and attributes belong to the information model (PIM) of an equipment
 * type. The client holds no restricted model, so every class and attribute belongs to it.
 */
public class PIMUtil {

	private PIMUtil() {
	}

	/**
	 * @param equipmentType equipment type of the network element
	 * @param className class of the managed object
	 * @return whether the class is part of the model of the equipment type
	 */
	public static boolean classPartOfPIM(String equipmentType, String className) {
		return className != null;
	}

	/**
	 * @param equipmentType equipment type of the network element
	 * @param className class of the managed object
	 * @param attribute attribute name
	 * @return whether the attribute is part of the model of the equipment type
	 */
	public static boolean attributePartOfPIM(String equipmentType, String className, String attribute) {
		return classPartOfPIM(equipmentType, className) && attribute != null;
	}
}
