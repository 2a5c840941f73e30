/*
 * Empty interface whose instances the location classes store through registerListener.
 */
package datamaster.easybook.dmlibrary;

public interface InfLocationUpdater {

}
