/*
 * Declares an empty package-private interface with no methods.
 */
package cn.at.ma.atclass;

interface DialogCallback
{
}
