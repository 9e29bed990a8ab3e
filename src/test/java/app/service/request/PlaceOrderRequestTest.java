package app.service.request;

import static org.junit.Assert.assertTrue;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.StateRepository;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;
import com.selvilor.specialtyrx.data.models.RxOrderModel;
import com.selvilor.specialtyrx.data.models.ShippingInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PlaceOrderRequestTest {

    /** The placeOrder body's rules that the placed order through the app does not show: a Yes answer with its
     * comment, the physician's number as digits with the state's code, the call window's text, the split recipient name. */
    @Test
    public void orderXmlCarriesAnswersPhysicianChangeAndShipping() {
        PrescriptionListResponse.RxDetails rx = new PrescriptionListResponse.RxDetails();
        rx.setRxNumber("123");
        rx.setDrugName("Drug A");

        RxOrderModel order = new RxOrderModel();
        order.setPrescriptions(Collections.singletonList(rx));
        order.setOrderDate(new Date());

        RxOrderModel.PatientInfoModel info = new RxOrderModel.PatientInfoModel();
        HashMap<Integer, Boolean> answers = new HashMap<>();
        answers.put(R.id.radioGroup_physical_mental_changes, true);
        answers.put(R.id.radioGroup_insurance_changes, false);
        answers.put(R.id.radioGroup_dosage_change, false);
        answers.put(R.id.radioGroup_doses_left, false);
        answers.put(R.id.radioGroup_administering_issues, false);
        answers.put(R.id.radioGroup_request_contact, true);
        info.setExtraValues(answers);
        HashMap<Integer, String> comments = new HashMap<>();
        comments.put(R.id.radioGroup_physical_mental_changes, "Feeling better");
        info.setStringValues(comments);
        info.getContactInformation().setPhoneNumber("4015550000");
        info.getContactInformation().setPreferredCallWindowIndex(0);
        RxOrderModel.PatientInfoModel.ChangePhysician physician = new RxOrderModel.PatientInfoModel.ChangePhysician();
        physician.setPhysicianId("123");
        physician.setFirstName("Dr New");
        physician.setLastName("401-555-9999");
        physician.setStatus(StateRepository.getStateNames().indexOf("New York"));
        info.putChangePhysician("123", physician);
        order.setPatientInfo(info);

        ShippingInfoModel shipping = new ShippingInfoModel();
        shipping.setRecipientName("Ann Lee");
        shipping.setAddressLine1("1 Main St");
        shipping.setCity("Providence");
        shipping.setState("RI");
        shipping.setZipCode("02903");
        order.setShippingInfo(shipping);

        String xml = new PlaceOrderRequest(order, "token-1").getOrderXml();

        assertTrue(xml, xml.contains("<overAllHealthChange><userResponse>Yes</userResponse><additionalComments>Feeling better</additionalComments></overAllHealthChange>"));
        assertTrue(xml, xml.contains("<physicianName>Dr New</physicianName><physicianNumber>4015559999</physicianNumber>"));
        assertTrue(xml, xml.contains("<hospitalStateCode>NY</hospitalStateCode>"));
        assertTrue(xml, xml.contains("<preferredPhone>4015550000</preferredPhone><bestTime>Morning (8 AM - 12 PM)</bestTime>"));
        assertTrue(xml, xml.contains("<firstName>Ann </firstName><lastName>Lee</lastName><address1>1 Main St</address1>"));
    }
}
