package no.dravivio.im.common.struct;

/**
 * A point of an SDH structure (port, AUG4, AUG1, TUG3).
 */
public interface StructurePoint {
}
