package com.valrara.api.order;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.order.ExportOrderDto;
import org.cyberix.api.dto.order.OrderDto;
import org.cyberix.commons.utils.ParamBeanFactory;

/**
 * Exports the orders matching a filter to a CSV file under the file root.
 */
@Stateless
public class ExportOrderApi {

	private static final String EXPORT_DIRECTORY = "exports/orders";

	@Inject
	private OrderApi orderApi;

	@Inject
	private ParamBeanFactory paramBeanFactory;

	/**
	 * Writes the orders that the DTO's paging and filtering select, one line each (code, ordering system,
	 * transaction id, reference order, status, status message).
	 *
	 * @return the DTO, naming the file written (relative to the file root).
	 */
	public ExportOrderDto export(ExportOrderDto exportOrderDto) throws BusinessException {
		List<String> lines = new ArrayList<>();
		lines.add("Order_Id;Ordering_System;Transaction_Id;Ref_Order_Id;Status;Status_Message");
		for (OrderDto orderDto : orderApi.list(exportOrderDto.getPagingAndFiltering()).getOrders()) {
			lines.add(String.join(";", value(orderDto.getOrderCode()), value(orderDto.getOrderingSystem()), value(orderDto.getTransactionId()),
					value(orderDto.getRefOrderCode()), value(orderDto.getStatus()), value(orderDto.getStatusMessage())));
		}
		String fileName = EXPORT_DIRECTORY + "/orders_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".csv";
		Path file = Paths.get(paramBeanFactory.getChrootDir(), fileName);
		try {
			Files.createDirectories(file.getParent());
			Files.write(file, lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new BusinessException("Cannot write the export file " + fileName + ": " + e.getMessage());
		}
		exportOrderDto.setFileName(fileName);
		return exportOrderDto;
	}

	private static String value(Object value) {
		return value == null ? "" : value.toString().replace(';', ',').replace('\n', ' ');
	}
}
