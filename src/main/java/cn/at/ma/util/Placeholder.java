package cn.at.ma.util;

/**
 * Has no fields or methods and no constructor beyond the default.
 */
public final class Placeholder
{

}
