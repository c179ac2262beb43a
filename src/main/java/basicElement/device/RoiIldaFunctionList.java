package basicElement.device;

import com.inscoper.utils.lang.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The ILDA functions drawing one ROI, not yet bound to a ROI index.
 */
public class RoiIldaFunctionList {

	public static final String ROI_INDEX = "roiIndex";

	private final List<RoiFrapFunction> functions = new ArrayList<>();

	public void add(RoiFrapFunction function) {
		functions.add(function);
	}

	/**
	 * @return the functions, each with the ROI index as first parameter
	 */
	public List<RoiFrapFunction> getFrapFunctions(int roiIndex) {
		List<RoiFrapFunction> res = new ArrayList<>(functions.size());
		for (RoiFrapFunction fct : functions) {
			RoiFrapFunction indexed = new RoiFrapFunction(fct.getId(), fct.getParamList().size() + 1);
			indexed.add(ROI_INDEX, roiIndex);
			for (Pair<String, Object> param : fct.getParamList()) {
				indexed.add(param.getFirst(), param.getSecond());
			}
			res.add(indexed);
		}
		return res;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RoiIldaFunctionList other && functions.equals(other.functions);
	}

	@Override
	public int hashCode() {
		return functions.hashCode();
	}
}
