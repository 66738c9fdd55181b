// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.api.security;

public enum SecurityMode { PUBLIC, PRIVATE, TRUSTED }
