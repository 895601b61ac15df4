/*
 * Lists how freight is figured: by loaded quantity, by unloaded quantity, or as a fixed lump sum.
 */
package com.fenrazo.common.domain.enumeric;

public enum ScfFigureCode {
	onUpload("按装货量计"),
	onDownload("按卸货量计"),
	fixedPrice("运费包干");
	
	private String description;

	public String getDescription() {
		return description;
	}

	ScfFigureCode(String description){
		this.description = description;
	}
}
