package datamaster.easybook.dmlibrary;

/**
 * Callback that lets monitors push status changes to a screen or its controller.
 */
public interface iUpdate
    {
    // Interface enabling communication between parts

    void Update(stat Status);
    void UpdateData(stat Status,int RefInteger);

    }
