// Stand-in for Paper's PersistentDataType: the type of a stored value.
package org.bukkit.persistence;

/** A stored value type. */
public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;

    Class<C> getComplexType();
}
