/*
 * ViewModel exposing one public DocumentFragmentModel field, null until assigned.
 */
package de.valvono.viewmodel;

import androidx.lifecycle.ViewModel;

import de.valvono.ui.DocumentFragmentModel;

public class DocumentInfoViewModel extends ViewModel {
  
  public DocumentFragmentModel documentFragmentModel;
}
