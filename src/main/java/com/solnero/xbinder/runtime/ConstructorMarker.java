package com.solnero.xbinder.runtime;

// marker type for package-private constructors
class ConstructorMarker
{
}
