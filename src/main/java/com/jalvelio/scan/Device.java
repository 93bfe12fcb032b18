/*
 * A device known only by its name: equality and hash use the name alone, so two Device objects
 * with the same name are equal, and toString returns the name.
 */
package com.jalvelio.scan;

public class Device {
    private final String name;

    public Device(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && name.equals(((Device) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
