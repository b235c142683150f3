package unnamed;

import com.sylavex.common.client.model.SylavexResponse;

import java.util.List;

/** A response that also counts items, e.g. the offline transactions of a fetch. */
public class BaseResponse extends SylavexResponse {

    public int count;

    public BaseResponse(String globalStatus, List extendedResultList, int count) {
        super(globalStatus, extendedResultList);
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return super.toString() + "count:" + count + '\n';
    }
}
