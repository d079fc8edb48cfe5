/*
 * Reversal request that carries only the inherited operation id and reason.
 */
package org.cyberix.api.dto.payment;

public class ReverseAccountOperationDto extends BaseAccountOperationDto{

	private static final long serialVersionUID = -8634081420622072340L;
	
}
