/*
 * Package-private enum of thirteen element kinds, with UnknownElement as the last constant.
 */
package com.renveto.droplet.formsmodel;

enum FormCollectionElementType {
	FormCollectionElement,
	ListDefinitionCollectionElement,
	ListDefinitionElement,
	ListColumnElement,
	FormDefinitionCollectionElement,
	FormDefinitionElement,
	FormSectionElement,
	FormFieldElement,
	FormListElement,
	ApplicationElement,
	ApplicationTabElement,
	ApplicationDatabinding,
	UnknownElement;
}
