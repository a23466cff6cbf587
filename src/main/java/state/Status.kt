/*
 * The status values of a Resource: LOADING comes first, then SUCCESS or ERROR.
 */
package state

enum class Status { LOADING, SUCCESS, ERROR }
