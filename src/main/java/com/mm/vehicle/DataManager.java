/*
 * Process-wide singleton, created lazily under the class lock, that holds the latest car search
 * result so CarParkingActivity can hand it on without putting it in an intent.
 */
package com.mm.vehicle;

import com.mm.dss.webservice.entity.Car;

import java.util.ArrayList;
import java.util.List;

public class DataManager
{
    private static DataManager _instance = null;
    private List<Car> mCarList = new ArrayList<Car>();

    public static synchronized DataManager get()
    {
        if (_instance == null)
        {
            _instance = new DataManager();
        }
        return _instance;
    }

    private DataManager()
    {
    }
    
    
    /**
     * Fills the list with ten sample cars numbered "00000" to "00009", all sharing the same time
     * and space name.
     */
    private void fake()
    {
        for(int i = 0; i < 10; i++)
        {
            Car car = new Car();
            car.setCarNumber("0000"+i);
            car.setParkingTime("10:00:00");
            car.setCarportName( "A区13号");
            mCarList.add(car);
        }
    }

    public List<Car> getCarList()
    {
        return mCarList;
    }

    public void setCarList(List<Car> carList)
    {
        // Stores the given reference as is, so later changes to the caller's list show up here.
        this.mCarList = carList;
    }

}
