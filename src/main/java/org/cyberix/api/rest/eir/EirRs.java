package org.cyberix.api.rest.eir;

import java.io.File;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.commons.ErrorEnum;
import org.cyberix.api.commons.ResponseBuilderEntity;
import org.cyberix.api.commons.ResponseStatusEnum;
import org.cyberix.api.dto.BaseDto;
import org.cyberix.api.dto.response.SearchResponse;
import org.cyberix.api.rest.impl.BaseRs;
import org.cyberix.commons.utils.StringUtils;

/**
 * Generic rest api for EIR Response
 */
public class EirRs extends BaseRs{
	/**
	 * Build a success response.
	 *
	 * @return The success response.
	 */
	protected Response buildSuccessResponse() {
		ResponseBuilderEntity response = new ResponseBuilderEntity();
		response.setStatus(ResponseStatusEnum.SUCCESS);
		response.setMessage("");
		return Response.ok(response).build();
	}

	/**
	 * Build a success response.
	 *
	 * @param baseDto The base DTO.
	 * @return The success response.
	 */
	protected Response buildSuccessResponse(BaseDto baseDto) {
		return Response.ok(baseDto).build();
	}

	/**
	 * Build a success response.
	 *
	 * @param searchResponse The search response.
	 * @return The success response.
	 */
	protected Response buildSuccessResponse(SearchResponse searchResponse) {
		return Response.ok(searchResponse).build();
	}

	/**
	 * Build a success response with a custom success message.
	 *
	 * @param successMessage The success message.
	 * @return The success response.
	 */
	protected Response buildSuccessResponse(String successMessage) {
		ResponseBuilderEntity response = new ResponseBuilderEntity();
		response.setStatus(ResponseStatusEnum.SUCCESS);
		response.setMessage(successMessage);
		return Response.ok(response).build();
	}

	/**
	 * Build a success response for a file download.
	 *
	 * @param file The file to be downloaded.
	 * @return The success response.
	 */
	protected Response buildSuccessResponse(File file) {
		return Response.ok(file).header("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"")
				.header("X-Content-Type-Options", "nosniff").build();
	}

	/**
	 * Build a success response for a file download with streaming output.
	 *
	 * @param stream   The streaming output.
	 * @param fileName The name of the file.
	 * @return The success response.
	 */
	protected Response buildSuccessResponse(StreamingOutput stream, String fileName) {
		return Response.ok(stream, "application/octet-stream")
				.header("Content-Disposition", "attachment; filename=\"" + fileName + "\"")
				.header("X-Content-Type-Options", "nosniff").build();
	}

	/**
	 * Build a failure response based on the error code and error message of the
	 * provided base DTO.
	 *
	 * @param baseDto The base DTO.
	 * @return The failure response.
	 */
	protected Response buildFailureResponse(BaseDto baseDto) {
		return Response.status(baseDto.getErrorCode().getStatus()).entity(baseDto).build();
	}

	/**
	 * Build a failure response with a specific error code and error message.
	 *
	 * @param errorCode    The error code.
	 * @param errorMessage The error message.
	 * @return The failure response.
	 */
	protected Response buildFailureResponse(ErrorEnum errorCode, String errorMessage) {
		ResponseBuilderEntity response = new ResponseBuilderEntity();
		response.setErrorCode(errorCode);
		response.setStatus(ResponseStatusEnum.FAILURE);
		response.setMessage(errorMessage);
		return Response.status(errorCode.getStatus()).entity(response).build();
	}

	/**
	 * Build a failure response based on an exception.
	 *
	 * @param e The exception.
	 * @return The failure response.
	 */
	protected Response buildFailureResponse(Exception e) {
		ErrorEnum errorCode = ErrorEnum.GENERIC_API_EXCEPTION;
		String errorMessage = e.getMessage();
		if (!(e instanceof BusinessException) && e.getCause() != null) {
			errorMessage = e.getCause().getMessage();
		}
		if (StringUtils.isBlank(errorMessage)) {
			errorMessage = "Exception occurred at the API level";
		}
		ResponseBuilderEntity response = new ResponseBuilderEntity();
		response.setErrorCode(errorCode);
		response.setStatus(ResponseStatusEnum.FAILURE);
		response.setMessage(errorMessage);
		return Response.status(errorCode.getStatus()).entity(response).build();
	}

	/**
	 * Build a response based on the provided BaseDto.
	 *
	 * @param baseDto The BaseDto.
	 * @return The response.
	 */
	protected Response buildResponse(BaseDto baseDto) {
		if (baseDto == null) {
			return null;
		}
		if (baseDto.hasBlockedError()) {
			return buildFailureResponse(baseDto.getErrorCode(), baseDto.getErrorMessage());
		}
		return buildSuccessResponse(baseDto.getSuccessMessage());
	}

	/**
	 * Build a response based on the provided BaseDto.
	 *
	 * @param baseDto The BaseDto.
	 * @return The response.
	 */
	protected Response buildDtoResponse(BaseDto baseDto) {
		if (baseDto == null) {
			return null;
		}
		if (baseDto.getErrorCode() != null) {
			return buildFailureResponse(baseDto.getErrorCode(), baseDto.getErrorMessage());
		}
		return buildSuccessResponse(baseDto);
	}

}
