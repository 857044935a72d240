/*
 * Groups the parts of one trip section: a free-style flag, transport legs, attractions, meals
 * keyed by string, and a hotel. checkIsOk revalidates each transport leg, then each attraction,
 * then the hotel, and returns false at the first failure. Meals and the free-style flag are not
 * checked there.
 */
package com.android.travelorange.activity.trip.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StokenModel {
	private FreeStyleModel freeStyle = new FreeStyleModel();
	private List<TransportationModel> transportations = new ArrayList<TransportationModel>();
	private List<AttractionsModel> attractioins = new ArrayList<AttractionsModel>();
	private Map<String, MealModel> mealModels = new HashMap<String, MealModel>();
	private HotelModel hotel = new HotelModel();

	public FreeStyleModel getFreeStyle() {
		return freeStyle;
	}

	public void setFreeStyle(FreeStyleModel freeStyle) {
		this.freeStyle = freeStyle;
	}

	public HotelModel getHotel() {
		return hotel;
	}

	public void setHotel(HotelModel hotel) {
		this.hotel = hotel;
	}

	public List<TransportationModel> getTransportations() {
		return transportations;
	}

	public void setTransportations(List<TransportationModel> transportations) {
		this.transportations = transportations;
	}

	public List<AttractionsModel> getAttractioins() {
		return attractioins;
	}

	public void setAttractioins(List<AttractionsModel> attractioins) {
		this.attractioins = attractioins;
	}

	public Map<String, MealModel> getMealModels() {
		return mealModels;
	}

	public void setMealModels(Map<String, MealModel> mealModels) {
		this.mealModels = mealModels;
	}

	/**
	 * A null or empty list passes. isIgnoreHotel skips the hotel check entirely, and a null hotel
	 * also passes.
	 */
	public boolean checkIsOk(boolean isIgnoreHotel) {
		if (transportations != null && transportations.size() != 0) {
			for (int j = 0; j < transportations.size(); j++) {
				// Runs checkIsOk before reading isOk, because the flag is cached and setters such
				// as setStartTime do not refresh it.
				transportations.get(j).checkIsOk();
				if (!transportations.get(j).isOk()) {
					return false;
				}
			}
		}
		if (attractioins != null && attractioins.size() != 0) {
			for (int i = 0; i < attractioins.size(); i++) {
				attractioins.get(i).checkIsOk();
				if (!attractioins.get(i).isOk()) {
					return false;
				}
			}
		}
		if (!isIgnoreHotel) {
			if (hotel != null) {
				// Refreshed here as well, since setDesc and setHotelImages leave the cached flag
				// untouched.
				hotel.checkIsOk();
				if (!hotel.isOk()) {
					return false;
				}
			}
		}
		return true;
	}
}
